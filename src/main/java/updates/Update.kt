package updates

class Update
